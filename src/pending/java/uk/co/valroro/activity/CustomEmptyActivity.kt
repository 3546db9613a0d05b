package uk.co.valroro.activity

/**
 * Adds nothing to its base class, so any behaviour comes from that class.
 */
class CustomEmptyActivity : e.b_2()
