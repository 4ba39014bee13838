// Stands in for the missing part of the Douyin SaaS params-fetcher fragment (com.bytedance.android.dy.saas):
// a fetched security material; the material service is not reachable here, so none is ever made.
package com.bytedance.android.dy.saas.paramsfetcher.core;

public class Material {
}
