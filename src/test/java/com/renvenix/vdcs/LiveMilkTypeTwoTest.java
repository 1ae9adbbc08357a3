/*
 * Runs every shared Live Milk Collection test logged in as the type-2 user's number.
 */
package com.renvenix.vdcs;

/** Live Milk Collection for a type-2 user. */
public class LiveMilkTypeTwoTest extends LiveMilkTest {

    public LiveMilkTypeTwoTest() {
        super("9876500001");
    }
}
