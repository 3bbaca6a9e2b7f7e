/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

public interface IMcuControlValue {
}
