#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources phase): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class paths, runs Debian's aapt
# over src/main/res and the AARs' resources (R classes, resource apk for Robolectric), and
# links the built Kotlin files (those not excluded in pom.xml) for kotlin-maven-plugin.
set -euo pipefail
target=${1:-target}
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/kotlin-src" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/kotlin-src" "$target/generated-sources/r" "$target/classes" \
  "$target/test-classes/com/android/tools"

# Unpack every AAR; main ones go to the app's class path, test-only ones to the tests'.
res_args=()
packages=com.elrebex.base
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  out="$target/test-classes"
  [ -f "$target/aars/main/$name.aar" ] && out="$target/classes"
  case "$name" in
    refresh-*) # 2.x is compiled against the old support library: rename its references to androidx
      java -cp "$(ls "$target"/asm/*.jar | tr '\n' :)" "$base/tools/Jetify.java" "$dir/classes.jar" "$dir/classes-androidx.jar"
      mv "$dir/classes-androidx.jar" "$dir/classes.jar" ;;
  esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ "$out" = "$target/classes" ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt (unlike aapt2) refuses format= on android: attributes inside a styleable
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/' {} +
      res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pinma.poster
EOF

# Kotlin: every .kt file that pom.xml's <excludes> does not name
excludes=$(sed -n 's:.*<exclude>\(.*\.kt\)</exclude>.*:\1:p' "$base/pom.xml")
(cd "$base/src/main/java" && find . -name '*.kt' | sed 's:^\./::') | while read -r kt; do
  if ! grep -qxF "$kt" <<<"$excludes"; then
    mkdir -p "$target/kotlin-src/$(dirname "$kt")"
    ln -sf "$base/src/main/java/$kt" "$target/kotlin-src/$kt"
  fi
done
