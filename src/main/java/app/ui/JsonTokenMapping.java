package app.ui;

import android.util.JsonToken;

/**
 * Case numbers of the JSON token kinds read by IptvProviderClient.readInt/readString: null 1,
 * string 2, number 3, boolean 4; every other kind 0.
 */
public final class JsonTokenMapping {
    public static final int[] $SwitchMap$android$util$JsonToken = new int[JsonToken.values().length];

    static {
        $SwitchMap$android$util$JsonToken[JsonToken.NULL.ordinal()] = 1;
        $SwitchMap$android$util$JsonToken[JsonToken.STRING.ordinal()] = 2;
        $SwitchMap$android$util$JsonToken[JsonToken.NUMBER.ordinal()] = 3;
        $SwitchMap$android$util$JsonToken[JsonToken.BOOLEAN.ordinal()] = 4;
    }

    private JsonTokenMapping() {
    }
}
