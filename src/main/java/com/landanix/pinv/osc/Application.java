package com.landanix.pinv.osc;

/**
 * Adds nothing of its own; all behavior comes from com.zenravio.s80.Application.
 */
public class Application extends com.zenravio.s80.Application {
}
