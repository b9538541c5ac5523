/*
 * Gson writes each constant by its name, "TRUST" or "ALL".
 */
package com.priletec.app.data.remote.dto.request

enum class TrustMode {
    TRUST,
    ALL
}
