package com.priletec.app.domain.model

enum class TrustMode {
    TRUST,
    ALL,
    ;

    /**
     * The match is case-sensitive, so "trust" also maps to ALL.
     */
    companion object {
        /**
         * Convierte el nombre en su valor. Si no es reconocido, devuelve [ALL].
         */
        fun fromString(value: String): TrustMode =
            entries.find { it.name == value } ?: ALL
    }
}
