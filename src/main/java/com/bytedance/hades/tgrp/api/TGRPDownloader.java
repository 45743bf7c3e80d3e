/*
 * An empty marker type for the objects that TGRPService hands out and takes back.
 */
package com.bytedance.hades.tgrp.api;

public interface TGRPDownloader {
}
