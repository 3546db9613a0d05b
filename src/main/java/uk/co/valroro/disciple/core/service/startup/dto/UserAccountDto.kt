/*
 * Holds one user account's profile text, counters, flags, and nested legal-agreement and
 * custom-value records as a data class, so equality, hashing, copy and destructuring come from its
 * constructor properties. The nullable, Boolean and Int properties have defaults, and the
 * remaining ones must be passed explicitly.
 */
package uk.co.valroro.disciple.core.service.startup.dto

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Every property is a val, but accessibleWalls and customUserValues are ArrayLists whose contents
 * can still change after construction, which changes equals and hashCode results; copy() shares
 * those same list instances.
 */
data class UserAccountDto(val id : Long,
                          val email : String,
                          val displayName : String,
                          val avatar : CommonImageVersionsDto? = null,
                          val relationship : String,
                          val bornAt : DateTime? = null,
                          val sex : String,
                          val canPush : Boolean = false,
                          val accessibleWalls : ArrayList<String>,
                          val role : String,
                          val verified : Boolean = false,
                          val emailConfirmationRequired : Boolean = false,
                          val emailConfirmed : Boolean = false,
                          val followed : Boolean = false,
                          val followable : Boolean = false,
                          val friendsCount : Int = 0,
                          val postsCount : Int = 0,
                          val followersCount : Int = 0,
                          val followedUsersCount : Int = 0,
                          val customUserValues : ArrayList<UserCustomValueDto>,
                          val trialTaken : Boolean = false,
                          val agreedLegal: UserAgreedLegalDto? = null,
                          val onboardingCompleted : Boolean = false,
                          val subscriptionStatus : String)
