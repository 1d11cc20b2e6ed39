#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their
# resources and package names to aapt, which makes R and the resource APK (target/resources.ap_).
set -e
T=target
rm -rf $T/aarx && mkdir -p $T/aarx $T/classes $T/generated-sources/r
# the intro library replacement in stubs/ reads its view ids from its own R
res="" pkgs=":com.github.paolorotolo.appintro"
for aar in $T/aar/*.aar; do
  d=$T/aarx/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then
    # aapt v1 reads an id only in its <item type="id"> form
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name=\("[^"]*"\)\s*/>#<item type="id" name=\1/>#g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J $T/generated-sources/r -F $T/resources.ap_
