/*
 * Status kinds for the index tab's status bar, each paired with an icon fetched once from
 * ImageRegistry when the enum loads.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

public enum IndexStatus {
  SUCCESS(ImageRegistry.getImage(IconName.Tick)),

    FAILED(ImageRegistry.getImage(IconName.Warning)),

    /**
     * IN_PROGRESS and INFO share the Info icon, so only the status value tells them apart.
     */
    IN_PROGRESS(ImageRegistry.getImage(IconName.Info)),

    INFO(ImageRegistry.getImage(IconName.Info));

    Image image;

    IndexStatus(Image image) {
        this.image = image;
    }

    public Image getIcon() {
        return image;
    }
}
