package co.belrabex.hyperkyc.data.models

import java.io.Serializable

/**
 * A video statement module's statements: a chain from [start], each statement naming the [next]
 * one (the chain ends at "END_OF_STATEMENTS"), and where its checks are sent. [faceMatchParams]
 * are the face match's form parts ("image" parts are file paths; an empty one is the selfie).
 */
data class VideoStatementConfig(
    val start: String = "",
    val statements: Map<String, WorkflowModule.Properties.Statement>? = null,
    val faceMatchParams: List<FaceMatchParam>? = null,
    val speechToTextMatchUrl: String? = null,
    val livenessUrl: String? = null,
    val faceMatchUrl: String? = null,
    val logVideoStatementUrl: String? = null
) : Serializable {
    data class FaceMatchParam(
        val paramName: String = "",
        val paramValue: String = "",
        val paramType: String = "string"
    ) : Serializable
}
