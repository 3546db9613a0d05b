/*
 * True when w_2.P applied to both receivers returns a non-empty result.
 */
package app.collections

import lf.w_2
import xf.c_2

infix fun c_2.overlaps(other: c_2): Boolean = !w_2.P(this, other).isEmpty()
