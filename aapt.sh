#!/usr/bin/env bash
# Run by Maven after it copies the AARs into target/*aar-files: unpacks them, puts the app's
# libraries' classes on the compile classpath (target/classes), makes R for the app and each library package with Debian's aapt,
# and the resource package and test_config.properties that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for kind in aar test-aar; do
  for f in $T/$kind-files/*.aar; do
    d=$T/$kind/$(basename "$f" .aar)
    [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$OLDPWD/$f")
  done
done

# Dependents before their dependencies: the first -S wins.
ORDER="material appcompat appcompat-resources"
dirs=""
for name in $ORDER; do dirs="$dirs $T/aar/$name"; done
for d in $T/aar/*; do
  case " $ORDER " in *" $(basename "$d") "*) ;; *) dirs="$dirs $d" ;; esac
done

res_args=()
packages=()
for d in $dirs; do
  if [ -f "$d/classes.jar" ]; then (cd $T/classes && jar xf "../../$d/classes.jar"); fi
  for lib in "$d"/libs/*.jar; do [ -f "$lib" ] && (cd $T/classes && jar xf "../../$lib"); done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # Constructs of aapt2's time that aapt 1 refuses, rewritten in the unpacked copy.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]+" name="(android:[^"]+)"#<attr name="\1"#g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$d/res")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F $T/resources.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.torterio.recorder
EOF
