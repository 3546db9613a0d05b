#!/usr/bin/env bash
# Runs Debian's aapt over the app's res and the AARs' res (unzipped by ../aars): writes the R classes
# of the app, of each AAR package with resources and of the extra R packages the code imports into
# target/generated-sources/r, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
root=..
gen=${GEN_DIR:-target/generated-sources/r}
mkdir -p "$gen"
args=(-S "$root/src/main/res")
packages=(theme paywall paywallmodule res app.injection com.appsflyer)
for res in ../aars/target/unpacked/*/res; do
    [ -d "$res" ] || continue
    args+=(-S "$res")
    packages+=("$(grep -o 'package="[^"]*"' "$(dirname "$res")/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "${AP_FILE:-target/resources.ap_}" \
    --extra-packages "$extra"
