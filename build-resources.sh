#!/bin/sh
# Build step run by Maven (antrun) before compiling: unpacks each Android library (.aar) that
# Maven copied into target/aar, puts its classes into target/classes, and lets Debian's aapt build
# the resource package target/resources.ap_ and the libraries' R classes from the app's and the
# libraries' resources. The app's own R is src/main/java/tw/com/solnotec/R.java, whose ids
# res/values/public.xml pins, so aapt writes no second tw.com.solnotec.R.
set -e
out=target
rm -rf "$out/aar-x" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r"
res=""
pkgs=""
for aar in "$out"/aar/*.aar; do
    dir="$out/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ "$pkg" = androidx.appcompat ] || pkgs="$pkgs:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package androidx.appcompat --extra-packages "${pkgs#:}" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
