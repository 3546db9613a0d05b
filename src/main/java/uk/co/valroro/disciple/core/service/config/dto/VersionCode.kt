/*
 * Annotation kept in compiled class files but not visible through runtime reflection.
 */
package uk.co.valroro.disciple.core.service.config.dto

@Retention(AnnotationRetention.BINARY)
annotation class VersionCode
