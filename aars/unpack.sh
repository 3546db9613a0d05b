#!/usr/bin/env bash
# Unzips every AAR that pom.xml copied: each AAR's classes.jar into target/classes, the res/ of the
# AARs under target/res-aars into target/unpacked/<name>/ for aapt. aapt rejects the <id name="x"/>
# shorthand, so it is rewritten to <item type="id" name="x"/>.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes unpacked
for aar in res-aars/*.aar aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    case "$aar" in aars/*) rm -rf "$dir/res" ;; esac
    find "$dir" -name 'libs' -type d -exec sh -c 'for j in "$1"/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done' _ {} \;
done
find unpacked -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' {} +
# AARs that only the tests need (androidx.test:monitor, which Robolectric brings): classes.jar each.
mkdir -p test-jars
for aar in test-aars/*.aar; do unzip -p "$aar" classes.jar > "test-jars/$(basename "$aar" .aar).jar"; done
