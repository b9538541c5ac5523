package com.priletec.app.data.remote.dto.navinews

/** Denuncia de una NaviNews. */
data class ReportNaviPostRequest(val reason: String?)
