/*
 * Content-type function that returns null for every item, so all rows share one type.
 */
package com.priletec.app.presentation.screens.home.components

public object NullContentType : Function1<Any?, Nothing?> {

    public override fun invoke(it: Any?): Nothing? = null

}
