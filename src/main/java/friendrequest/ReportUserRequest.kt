/*
 * Carries the user id and the reason for a report sent through sendRequest.
 */
package friendrequest

data class ReportUserRequest(val userId: String, val reason: String)
