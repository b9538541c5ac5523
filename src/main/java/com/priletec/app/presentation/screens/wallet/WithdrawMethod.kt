/*
 * Lists the payout channels a withdrawal can use.
 */
package com.priletec.app.presentation.screens.wallet

enum class WithdrawMethod { YAPE, BANK }
