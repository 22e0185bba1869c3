package co.belrabex.hyperkyc

/** Shared no-op [Function0]. */
internal object NoOpFunction0 : Function0<Unit> {
    /**
     * Deliberately empty, so invoking it has no side effect and returns Unit.
     */
    override fun invoke() {}
}
