package app.fragment

/**
 * Добавьте этот интерфейс к Fragment или Activity для того чтобы перехватить кнопку "Назад"
 */
interface BackPressHandler {
    /**
     * @return true, если была обработана. В случае false, сработает по умолчанию
     */
    fun consumeBackPress(): Boolean
}
