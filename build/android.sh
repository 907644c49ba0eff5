#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied into
# target/aars (their classes into target/classes, their res beside them), compiles the app's res
# and assets with every library's res into target/resources.ap_ with Debian's aapt, writes R for
# the app and the library packages whose classes read their own R, and writes the test config
# through which Robolectric finds those binary resources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"

for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
        fi
    done
    # Debian's aapt rejects three forms in the library res: rewrite the unpacked copies.
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
            -e 's|(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"|\1|g' \
            -e 's|<attr format="[^"]*"[[:space:]]+(name="android:)|<attr \1|g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    fi
done

# The first -S wins: the app's res first, then dependents before their dependencies.
res=(-S "$base/src/main/res")
for name in exoplayer-ui exoplayer-core material appcompat appcompat-resources constraintlayout \
        coordinatorlayout fragment activity transition recyclerview viewpager2 cardview media \
        lifecycle-viewmodel lifecycle-runtime savedstate core; do
    for dir in "$target"/aar/"$name"-[0-9]*; do
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
    done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

# androidx.recyclerview and androidx.lifecycle.runtime keep the R classes of src/main/java.
packages=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget
packages=$packages:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.viewmodel
packages=$packages:androidx.media:androidx.savedstate:androidx.transition:androidx.viewpager2
packages=$packages:com.google.android.material:com.google.android.exoplayer2.ui:com.google.android.exoplayer2.core

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" "${assets[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.solleto.wmg055c3
EOF
