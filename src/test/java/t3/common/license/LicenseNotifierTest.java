/*
 * Runs LicenseNotifier with licences of NONE and a given refresh status against a fake banner
 * registry that records what is shown and removed. The first test checks the error banner and its
 * hours-left text. The second checks the text when less than an hour is left, and that a status
 * without the flag shows nothing and removes six banner ids in a fixed order.
 */
package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.common.license2.LicenseRefreshStatus;
import t3.eldanex.gui.banner.AggregationBuilder;
import t3.eldanex.gui.banner.BannerMessage;
import t3.eldanex.gui.banner.MessageId;
import t3.eldanex.gui.banner.SettingsRegistry;

/**
 * The licence refresh notice: while the licence can't be verified the main window shows an error
 * banner with the time left, and the banners of conditions that no longer hold are taken away.
 */
class LicenseNotifierTest {

    /** Records what the notifier shows and removes. */
    static class Banners implements SettingsRegistry {
        /**
         * Kept in call order, so the tests can compare the exact order of removals.
         */
        final List<BannerMessage> shown = new ArrayList<>();
        final List<MessageId> removed = new ArrayList<>();

        @Override
        public void remove(MessageId id) {
            removed.add(id);
        }

        @Override
        public boolean contains(MessageId id) {
            // Matches by identity, so only banners that this fake itself recorded as shown count
            // as present.
            return shown.stream().anyMatch(m -> m.getId() == id);
        }

        @Override
        public void show(BannerMessage message) {
            shown.add(message);
        }
    }

    @Test
    void failingVerificationShowsAnErrorBannerWithTheHoursLeft() {
        Banners banners = new Banners();
        LicenseRefreshStatus failing = new LicenseRefreshStatus(true, Duration.ofMinutes(150), 3);

        new LicenseNotifier(License.NONE, License.NONE, failing).publishWarnings(banners);

        assertEquals(1, banners.shown.size());
        BannerMessage banner = banners.shown.get(0);
        assertEquals(MessageId.USAGE_TOKEN_NEEDS_REFRESH_SOON, banner.getId());
        assertEquals(AggregationBuilder.ERROR, banner.getSeverity());
        assertTrue(banner.getMessage().contains("within the next 2 hours."), banner.getMessage());
        assertTrue(!banners.removed.contains(MessageId.USAGE_TOKEN_NEEDS_REFRESH_SOON));
    }

    @Test
    void graceUnderAnHourAsksToActNowAndStaleBannersAreRemoved() {
        Banners expiring = new Banners();
        // 20 minutes is under an hour, so the message asks for action now instead of giving a
        // number of hours.
        new LicenseNotifier(License.NONE, License.NONE, new LicenseRefreshStatus(true, Duration.ofMinutes(20), 1))
                .publishWarnings(expiring);
        assertTrue(expiring.shown.get(0).getMessage().contains("please address this now."));

        Banners verified = new Banners();
        new LicenseNotifier(License.NONE, License.NONE, new LicenseRefreshStatus(false, Duration.ZERO, 0))
                .publishWarnings(verified);
        assertTrue(verified.shown.isEmpty());
        assertEquals(List.of(MessageId.REGISTERED_LICENSE_EXPIRING_SOON, MessageId.TRIAL_ENDING_TODAY,
                MessageId.LICENSE_BOOSTED_BY_TRIAL, MessageId.TRIAL_ENDING_SOON, MessageId.UPDATE_PERIOD_ENDED,
                MessageId.USAGE_TOKEN_NEEDS_REFRESH_SOON), verified.removed);
    }
}
