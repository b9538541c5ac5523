/*
 * Carries a new A/B question's text, two options, city and coordinates.
 */
package com.priletec.app.data.remote.dto.abtrust

data class CreateABQuestionRequest(
    val latitude: Double,
    val longitude: Double,
    val city: String,
    val questionText: String,
    val optionA: String,
    val optionB: String
)
