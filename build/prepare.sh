#!/usr/bin/env bash
# Build step (run by the pom): unpacks the AARs Maven copied into target/, remaps the support-library ones to
# AndroidX, puts their classes on the class path and makes R for the app and every library with aapt.
# Usage: build/prepare.sh <jetifier class path>
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
unpack() { # aar, class folder
    local name dir
    name=$(basename "$1" .aar); dir=$T/aar/$name
    case $name in appintro-*|ucrop-*) java -cp "$JETCP" build/Jetify.java "$1" $T/aar/$name-androidx.aar
        set -- $T/aar/$name-androidx.aar "$2";; esac
    mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$1")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j"); done
    rm -rf "$2"/META-INF/*.SF "$2"/META-INF/*.RSA
}
JETCP=$1
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-classes; done
res=() pkgs=()
for d in $T/aar/*/; do
    [ -f "$d/AndroidManifest.xml" ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
