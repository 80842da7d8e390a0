#!/usr/bin/env bash
# What the Android Gradle plugin would do, for Maven: unpack the AARs that copy-dependencies put in
# target/aar-files, jetify the refresh layout (built on the old support library), put the AARs'
# classes on the class paths, and run Debian's aapt to make R.java and the compiled resources that
# Robolectric loads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/test-aar-classes" "$T/generated-sources/r" "$T/test-config"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"

unpack() { # aar file, folder
    mkdir -p "$2" && unzip -qo "$1" -d "$2"
}
for f in "$T"/aar-files/main/*.aar; do unpack "$f" "$T/aar/$(basename "$f" .aar)"; done

# aapt v1 refuses <id name=…/> in values and a format on an android: attr.
find "$T/aar" -path '*/res/values*/*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g'

# Jetify: the support library names the refresh layout uses, mapped to their androidx names.
kernel=$(ls -d "$T"/aar/refresh-layout-kernel-*)
cat > "$T/jetify.rules" <<'EOF'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.view.ViewPager* androidx.viewpager.widget.ViewPager@1
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.widget.NestedScrollView androidx.core.widget.NestedScrollView
rule android.support.v4.widget.** androidx.core.widget.@1
rule android.support.v4.content.** androidx.core.content.@1
rule android.support.v7.widget.RecyclerView* androidx.recyclerview.widget.RecyclerView@1
rule android.support.design.widget.CoordinatorLayout androidx.coordinatorlayout.widget.CoordinatorLayout
rule android.support.design.widget.AppBarLayout* com.google.android.material.appbar.AppBarLayout@1
EOF
java -cp "$JARJAR_CP" org.pantsbuild.jarjar.Main process "$T/jetify.rules" "$kernel/classes.jar" "$kernel/classes-jetified.jar"
mv "$kernel/classes-jetified.jar" "$kernel/classes.jar"

# Classes: the app's AARs into target/classes (on every class path); the test-only AARs apart.
for d in "$T"/aar/*/; do
    unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; done
done
for f in "$T"/aar-files/test/*.aar; do
    [ -e "$T/aar/$(basename "$f" .aar)" ] && continue
    d="$T/aar-test/$(basename "$f" .aar)"
    unpack "$f" "$d"
    unzip -qo "$d/classes.jar" -d "$T/test-aar-classes" -x 'META-INF/*'
done

# R for the app and for every library package that reads its own R; VTopAdapter reads the app's
# colours under com.windmill.toutiao.
res=(-S src/main/res)
packages=com.windmill.toutiao
for d in "$T"/aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages="$packages:$p"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
    --extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# Robolectric finds the app through this file on the test class path.
cat > "$T/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.jj.camera.mihac
EOF
