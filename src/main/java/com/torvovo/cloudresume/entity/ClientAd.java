package com.torvovo.cloudresume.entity;

/**
 * An advertisement row of the home page lists (its fields are not shown).
 */
public class ClientAd {
}
