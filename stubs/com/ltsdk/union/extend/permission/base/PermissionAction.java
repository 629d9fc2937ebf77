// Replacement for the LT SDK's permission callback.
package com.ltsdk.union.extend.permission.base;

public interface PermissionAction<T> {
    void onAction(T t);
}
