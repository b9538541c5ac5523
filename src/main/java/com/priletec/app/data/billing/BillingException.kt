/*
 * Open message-only base for billing errors; BillingCanceledException subclasses it so callers can
 * catch either.
 */
package com.priletec.app.data.billing

open class BillingException(message: String) : Exception(message)
