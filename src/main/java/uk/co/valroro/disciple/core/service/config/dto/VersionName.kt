/*
 * Marks the version string VersionDto.Factory takes; retained in class files only.
 */
package uk.co.valroro.disciple.core.service.config.dto

@Retention(AnnotationRetention.BINARY)
annotation class VersionName
