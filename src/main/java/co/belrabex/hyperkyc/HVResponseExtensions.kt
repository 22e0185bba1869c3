package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.objects.HVResponse

/** True when the capture's API answered with one of [allowedStatusCodes]. */
fun HVResponse?.isSuccess(allowedStatusCodes: List<Int>): Boolean =
    this?.statusCode?.let { it in allowedStatusCodes } == true
