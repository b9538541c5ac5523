/*
 * Signals a canceled purchase as a BillingException with the fixed message "Compra cancelada".
 */
package com.priletec.app.data.billing

class BillingCanceledException : BillingException("Compra cancelada")
