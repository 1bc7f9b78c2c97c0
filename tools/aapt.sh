#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: appcompat's classes go into target/classes,
# androidx.test's into target/test-libs; then aapt makes R and target/resources.ap_ from the app's
# manifest, res/ and assets/ with the AARs' res/ after the app's.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-libs" "$t/generated-sources/r"
res=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x="$t/aar-x/$name"
  mkdir -p "$x"
  unzip -qo "$aar" -d "$x"
  case "$name" in
    androidx.test.monitor*) cp "$x/classes.jar" "$t/test-libs/monitor.jar" ;;
    androidx.*) ;;
    *) [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$t/classes" -x 'META-INF/*'
       [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res+=(-S "$x/res") ;;
  esac
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
