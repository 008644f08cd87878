#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the androidx AARs that Maven resolved, puts
# their classes on the class path, and links the app's resources with Debian's aapt into the R
# classes and target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$1"
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=()

unpack() {  # $1: file with ':'-separated AAR paths, $2: class folder, $3: link resources (yes/no)
  local a d
  IFS=':' read -ra list < "$1" || true
  for a in "${list[@]}"; do
    [ -n "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
    done
    [ "$3" = yes ] || continue
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec \
        sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
}

unpack "$T/aars-main.txt" "$T/classes" yes
unpack "$T/aars-test.txt" "$T/test-classes" no

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=net.renmebex.auto_door
PROPS
