package co.belrabex.hyperkyc

/** No-op callback */
val emptyUnitAction: () -> Unit = {  }
