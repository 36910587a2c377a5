/*
 * Builds the shader for the anchored overlay: a radial gradient centred on the anchor view,
 * transparent at the centre and blending to the overlay color at a radius of twice the anchor's
 * width, with that color clamped beyond it.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

final class OverlayShaderFactory extends ShapeDrawable.ShaderFactory {
    final MonsterDialog dialog;

    OverlayShaderFactory(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Shader resize(int width, int height) {
        // Recomputed on each resize from the anchor's current screen location, so it needs a
        // non-null anchorView; a 100-px-wide anchor at screen x 40 gives centre x 90 and radius
        // 200.
        int[] anchorLocation = DimensionUtils.getLocationOnScreen(dialog.anchorView);
        final RadialGradient rg = new RadialGradient(
                anchorLocation[0] + dialog.anchorView.getWidth() / 2,
                anchorLocation[1] + dialog.anchorView.getHeight() /
                        2,
                dialog.anchorView.getWidth() * 2,
                0, MonsterDialog.overlayColor,
                Shader.TileMode.CLAMP);

        return rg;
    }
}
