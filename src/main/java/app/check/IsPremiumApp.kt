/*
 * Declares a yes-or-no check returning an RxJava Single, called like a function through invoke.
 */
package app.check

import io.reactivex.Single as t_2

interface IsPremiumApp {
    operator fun invoke(): t_2<Boolean>
}
