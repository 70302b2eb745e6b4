package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.connman.parsing.TagSetParser;
import t3.utils.ssh.SshAuthMethod;

class ConnectionStringPartsTest {

    @Test
    void optionsFolderPathAndReadPreferenceAreReadBack() {
        List<String> options = new TagSetParser("mongodb://h:27017/db?w=1&3t.group=Team%2CA,Prod&readPreference=nearest").getTags();
        assertEquals(List.of("w=1", "3t.group=Team%2CA,Prod", "readPreference=nearest"), options);

        assertEquals(List.of("Team,A", "Prod"), ConnectionGroup.parse("Team%2CA,Prod").getPath());
        assertEquals(List.of(), ConnectionGroup.parse("").getPath());

        for (ReadPreferenceMode mode : ReadPreferenceMode.values()) {
            if (mode != ReadPreferenceMode.DEFAULT) {
                assertEquals(mode, ReadPreferenceMode.fromString(mode.toUriString()));
            }
        }
        assertEquals(ReadPreferenceMode.SECONDARY_PREFERRED, ReadPreferenceMode.fromString("SecondaryPreferred"));
        assertEquals(ReadPreferenceMode.DEFAULT, ReadPreferenceMode.fromString("fastest"));

        for (SshAuthMethod method : SshAuthMethod.values()) {
            assertEquals(method, SshAuthMethod.fromString(method.toString().toLowerCase()));
        }
    }
}
