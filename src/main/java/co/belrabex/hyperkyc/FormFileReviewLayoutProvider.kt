package co.belrabex.hyperkyc

object FormFileReviewLayoutProvider : ((Int) -> Int) {
    /**
     * The argument is ignored; every item gets the same file-review layout.
     */
    override fun invoke(it: Int): Int = it.run { R.layout.hk_rv_item_form_file_review }
}
