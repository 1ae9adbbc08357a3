/*
 * Runs every shared Live Milk Collection test logged in as the primary user's mobile number.
 */
package com.renvenix.vdcs;

/** Live Milk Collection for a primary user (type 1). */
public class LiveMilkPrimaryTest extends LiveMilkTest {

    public LiveMilkPrimaryTest() {
        super("9876500002");
    }
}
