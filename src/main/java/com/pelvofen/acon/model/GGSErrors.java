/*
 * Untyped list with no members beyond those of ArrayList.
 */
package com.pelvofen.acon.model;

import java.util.ArrayList;

public class GGSErrors extends ArrayList {
}
