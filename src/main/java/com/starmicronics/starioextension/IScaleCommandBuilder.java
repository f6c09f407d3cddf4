/*
 * Builds command bytes for a scale from named operations or raw bytes, returning them in two
 * forms.
 */
package com.starmicronics.starioextension;

public interface IScaleCommandBuilder {
    public void appendUnitChange();

    public void appendZeroClear();

    public void append(byte paramByte);

    public void append(byte[] paramArrayOfByte);

    public byte[] getCommands();

    public byte[] getPassThroughCommands();
}
