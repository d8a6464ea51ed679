/*
 * Stand-in for the Amazon In-App Purchasing API (not served): only the members the app uses.
 * It answers unpaid: nothing is sold or owned unless a test builds the responses itself.
 */
package com.amazon.device.iap.model;

/**
 * Empty here, whereas Amazon's Product carries the SKU, type, price, title and description.
 */
public final class Product {
}
