/*
 * Declares an empty singleton object with no members.
 */
package events2

object EventBusHolder {

}
