package uk.co.valroro.disciple.core.repository.gcm

import uk.co.valroro.disciple.core.service.gcm.GcmService

class GcmRepositoryImpl(private val gcmService: GcmService) : GcmRepository
