// Stand-in for the Star Micronics SDK (StarIOExtension, not served): the parent of the SDK's parser
// interfaces, of which the app keeps IScaleWeightParser (src/main/java); nothing calls it.
package com.starmicronics.starioextension;

public interface IPeripheralCommandParser {
}
