package com.google.ads;

/**
 * Stand-in for the old ad SDK (an ad service, served by no registry): a request carries nothing.
 */
public class AdRequest {
}
