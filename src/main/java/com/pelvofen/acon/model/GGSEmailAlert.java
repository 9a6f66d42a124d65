/*
 * Email alert bean adding nothing to GGSObject's name, status and update fields.
 */
package com.pelvofen.acon.model;

public class GGSEmailAlert extends GGSObject {
}
