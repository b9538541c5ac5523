/*
 * Empty class with no members; it holds no state or behavior.
 */
package com.priletec.app;

public final class NearApplication_ComponentTreeDeps {
}
