#!/usr/bin/env bash
# Makes R (app and library packages) and the resource apk with Debian's aapt, and puts the classes of
# the AARs that the dependency plugin copied into target/aar on the class path (target/classes).
set -e
cd "$(dirname "$0")"
T=target; mkdir -p $T/classes $T/generated-sources/r $T/aar-res
ress=(); pkgs=()
for f in $T/aar/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && [ ! -f "$T/aar-res/$n.unpacked" ] && unzip -qo "$d/classes.jar" -d $T/classes && touch "$T/aar-res/$n.unpacked"
  [ -d "$d/res" ] || continue
  rm -rf "$T/aar-res/$n"; cp -r "$d/res" "$T/aar-res/$n"
  # Three fixes old aapt needs: <id> items, format on redefined android attrs, forward @id references.
  find "$T/aar-res/$n" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
    -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' {} +
  find "$T/aar-res/$n" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  ress+=(-S "$T/aar-res/$n")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F $T/app.ap_
