#!/usr/bin/env bash
# Abre las AAR que Maven copió en target/aars, pone sus clases en el class path
# y compila con aapt los recursos de la app y de las librerías (R y resources.ap_).
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar
res=(-S src/main/res)
paquetes=()
for f in $T/aars/test/*.aar; do
    n=$(basename "$f" .aar)
    d=$T/aar/$n
    if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$f" -d "$d"; fi
    if [ -f "$T/aars/main/$n.aar" ]; then destino=$T/classes; else destino=$T/test-classes; fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$destino"
    if [ "$destino" = "$T/classes" ]; then
        # los recursos de androidx repiten los de la librería de soporte; su R sale de --extra-packages
        case "$n" in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && paquetes+=("$p")
    fi
done
extra=$(printf "%s\n" "${paquetes[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.renlario.appmobschoolcountry
EOF
