package uk.co.valroro.disciple.core.repository.gcm

/**
 * The push-registration repository AppModule provides; nothing in the app calls a member of it
 * yet.
 */
interface GcmRepository
