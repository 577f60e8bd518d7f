/*
 * Holds a Context and a NetHandler as two public, mutable fields.
 */
package net;

import android.content.Context;

/**
 * 保存请求前的context和netHandler
 */
public class SaveNetHandle {
    public Context context;
    public NetHandler netHandler;
}
