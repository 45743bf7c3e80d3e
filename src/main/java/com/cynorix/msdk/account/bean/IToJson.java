/*
 * Lets each result bean produce its own JSON string through a single method.
 */
package com.cynorix.msdk.account.bean;

/**
 * 可序列化为 JSON 的结果，发给 Unity
 */
public interface IToJson {
    String toJson();
}
