/*
 * Snapshot of the earnings screen: loading and saving flags, the fetched summary, entries, payout
 * accounts and payouts, error and info text, and the payout-account form fields.
 */
package com.priletec.app.presentation.screens.earnings

import com.priletec.app.data.remote.dto.payment.EarningsEntryDto
import com.priletec.app.data.remote.dto.payment.EarningsSummaryDto
import com.priletec.app.data.remote.dto.payment.PayoutAccountDto
import com.priletec.app.data.remote.dto.payment.PayoutDto

/**
 * All fields are vals, so an update means a copy() with new values; defaults give an idle, empty
 * screen with the form hidden, accountType "YAPE" and blank form text, and null summary, error or
 * message mean none is held.
 */
data class EarningsState(
    val isLoading: Boolean = false,
    val summary: EarningsSummaryDto? = null,
    val entries: List<EarningsEntryDto> = emptyList(),
    val accounts: List<PayoutAccountDto> = emptyList(),
    val payouts: List<PayoutDto> = emptyList(),
    val error: String? = null,
    val message: String? = null,
    val showAccountForm: Boolean = false,
    val accountType: String = "YAPE",
    val yapePhone: String = "",
    val bankCci: String = "",
    val holderName: String = "",
    val isSavingAccount: Boolean = false,
    val isRequestingPayout: Boolean = false
)
