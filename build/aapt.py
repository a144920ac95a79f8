#!/usr/bin/env python3
"""Resources for the Maven build (run by antrun in generate-sources).

- explodes the AARs that maven-dependency-plugin copied to target/aar/{main,test} and puts their
  classes on the class path (target/classes, target/test-classes);
- edits the AARs' res (written for aapt2) so that Debian's aapt v1 reads it;
- fixes the ids of the app's own resources to the values of the given R$*.java files (public.xml);
- runs aapt: R.java for the app package, every package the code imports an R from and every AAR
  package, and target/resources.ap_ (resources, manifest, assets) for Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = sys.argv[1] if len(sys.argv) > 1 else os.getcwd()
T = sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.garnorex.smarthome'
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
# resource types whose ids the given R files fix (aapt2's alphabetical type order)
GIVEN_R = re.compile(r'/R\$([a-z]+)\.java$')


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/([A-Za-z_0-9]+)', out))


def explode(kind, classes_dir):
    res_dirs = []
    for aar in sorted(glob.glob(os.path.join(T, 'aar', kind, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(T, 'aar-exploded', name)
        if not os.path.isdir(dest) or os.path.getmtime(dest) < os.path.getmtime(aar):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar'))
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        # .kotlin_module: Kotlin finds the library's top-level functions through it
                        if (n.endswith('.class') and not n.startswith('META-INF/')) or n.endswith('.kotlin_module'):
                            z.extract(n, classes_dir)
        if os.path.isdir(os.path.join(dest, 'res')) and os.listdir(os.path.join(dest, 'res')):
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(dest, 'AndroidManifest.xml')).read()).group(1)
            res_dirs.append((name, pkg, dest))
    return res_dirs


def fix_aar_res(name, dest, known_attrs):
    """Copies an AAR's res to target/aar-res/NAME and edits what aapt v1 can't read."""
    out = os.path.join(T, 'aar-res', name)
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(os.path.join(dest, 'res'), out)
    for d in glob.glob(os.path.join(out, '*')):
        m = re.search(r'-v(\d+)$', os.path.basename(d))
        if m and int(m.group(1)) > 29:
            shutil.rmtree(d)
    declared_ids = set()
    local_attrs = set()
    for f in glob.glob(os.path.join(out, '*', '*.xml')):
        s = open(f, encoding='utf-8').read()
        o = s
        if '/values' in f:
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)

            def styleable(m):
                body = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', m.group(0))
                body = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', body)
                seen = set()

                def once(a):  # aapt v1 refuses an attr named twice in one styleable
                    if a.group(1) in seen:
                        return ''
                    seen.add(a.group(1))
                    return a.group(0)
                body = re.sub(r'<attr name="([^"]+)"\s*/>', once, body)

                def unknown(a):
                    local_attrs.add(a.group(1))
                    return '<attr name="android_%s"' % a.group(1)
                return re.sub(r'<attr name="android:([A-Za-z_0-9]+)"(?=[\s/>])',
                              lambda a: unknown(a) if a.group(1) not in known_attrs else a.group(0), body)
            s = re.sub(r'<declare-styleable[\s\S]*?</declare-styleable>', styleable, s)
            s = re.sub(r'<item name="android:([A-Za-z_0-9]+)"[^>]*>[^<]*</item>',
                       lambda m: '' if m.group(1) not in known_attrs else m.group(0), s)
            declared_ids.update(re.findall(r'<item type="id" name="([^"]+)"', s))
        s = re.sub(r'\s(android:([A-Za-z_0-9]+))="[^"]*"',
                   lambda m: '' if m.group(2) not in known_attrs else m.group(0), s)
        if s != o:
            open(f, 'w', encoding='utf-8').write(s)
    # the local stand-ins of unknown android attrs, and ids R.txt has that the values never declare
    extra = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    extra += ['<attr name="android_%s" format="float|integer|boolean|color|dimension|string|reference"/>' % a
              for a in sorted(local_attrs)]
    rtxt = os.path.join(dest, 'R.txt')
    if os.path.isfile(rtxt):
        for n in re.findall(r'^int id (\S+) ', open(rtxt).read(), re.M):
            if n not in declared_ids:
                extra.append('<item type="id" name="%s"/>' % n)
    extra.append('</resources>')
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    open(os.path.join(out, 'values', 'aapt_v1_extra.xml'), 'w').write('\n'.join(extra))
    return out


def given_ids():
    """name -> id per type, from the given R$*.java / R.java files of the first commit."""
    ids = {}
    files = glob.glob(os.path.join(ROOT, 'src/main/java/**/R$*.java'), recursive=True)
    files.append(os.path.join(ROOT, 'src/main/java/com/garnorex/smarthome/R.java'))
    for f in files:
        s = open(f, encoding='utf-8').read()
        m = GIVEN_R.search(f)
        if m:
            chunks = [(m.group(1), s)]
        else:
            chunks = re.findall(r'class ([a-z]+) \{([\s\S]*?)\n    \}', s)
        for typ, body in chunks:
            for n, v in re.findall(r'static final int ([A-Za-z0-9_]+) = (-?\d+|0x[0-9a-fA-F]+);', body):
                ids.setdefault(typ, {})[n] = int(v, 0)
    return ids


def own_resources():
    """(type, name) of every resource that src/main/res defines."""
    defined = set()
    for d in glob.glob(os.path.join(RES, '*')):
        typ = os.path.basename(d).split('-')[0]
        for f in glob.glob(os.path.join(d, '*')):
            if typ == 'values':
                s = open(f, encoding='utf-8').read()
                for tag, n in re.findall(r'<(string|color|dimen|style|bool|integer|array|string-array|integer-array|plurals|attr|drawable)\s+name="([^"]+)"', s):
                    t = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    defined.add((t, n.replace('.', '_')))
                for t, n in re.findall(r'<item\s+type="([a-z]+)"\s+name="([^"]+)"', s):
                    defined.add((t, n))
                for n, t in re.findall(r'<item\s+name="([^"]+)"\s+type="([a-z]+)"', s):
                    defined.add((t, n))
            else:
                defined.add((typ, os.path.basename(f).split('.')[0]))
    return defined


def public_xml(out_dir):
    """Ids of the given R for each resource res/ defines; every given id is declared."""
    ids = given_ids()
    defined = own_resources()
    names = {}
    for typ, n in defined:
        # aapt v1 keeps type 1 for attr: a given type-1 id of another type (anim) is left to aapt
        if n in ids.get(typ, {}) and (typ == 'attr' or (ids[typ][n] >> 16) & 0xff != 1):
            names[(typ, n)] = ids[typ][n]
    declared = {n for (t, n) in defined if t == 'id'}
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for n, v in sorted(ids.get('id', {}).items()):
        if n not in declared:
            lines.append('<item type="id" name="%s"/>' % n)
        names[('id', n)] = v
    taken = {}
    for (typ, n), v in sorted(names.items(), key=lambda x: x[1]):
        if v in taken:
            continue
        taken[v] = n
        lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (typ, n, v))
    lines.append('</resources>')
    os.makedirs(os.path.join(out_dir, 'values'), exist_ok=True)
    open(os.path.join(out_dir, 'values', 'public.xml'), 'w').write('\n'.join(lines))


def main():
    known = framework_attrs()
    main_res = explode('main', os.path.join(T, 'classes'))
    explode('test', os.path.join(T, 'test-classes'))
    gen = os.path.join(T, 'res-generated')
    shutil.rmtree(gen, ignore_errors=True)
    public_xml(gen)
    # styles: public.xml names them as res writes them (dots)
    pub = os.path.join(gen, 'values', 'public.xml')
    s = open(pub).read()
    for d in glob.glob(os.path.join(RES, 'values*', '*.xml')):
        for n in re.findall(r'<style\s+name="([^"]+)"', open(d, encoding='utf-8').read()):
            s = s.replace('type="style" name="%s"' % n.replace('.', '_'), 'type="style" name="%s"' % n)
    open(pub, 'w').write(s)

    packages = [APP_PACKAGE] + sorted(set(re.findall(r'\S+', open(os.path.join(ROOT, 'build', 'r-packages.txt')).read())))
    res_args = ['-S', RES, '-S', gen]
    for name, pkg, dest in main_res:
        res_args += ['-S', fix_aar_res(name, dest, known)]
        packages.append(pkg)
    java_out = os.path.join(T, 'generated-sources', 'aapt')
    shutil.rmtree(java_out, ignore_errors=True)
    os.makedirs(java_out)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-I', FRAMEWORK, '-M', MANIFEST, *res_args, '-J', java_out,
           '--extra-packages', ':'.join(p for p in dict.fromkeys(packages) if p != APP_PACKAGE),
           '-F', os.path.join(T, 'resources.ap_')]
    if os.path.isdir(ASSETS):
        cmd[cmd.index('-J'):cmd.index('-J')] = ['-A', ASSETS]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    open(os.path.join(cfg, 'test_config.properties'), 'w').write(
        'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
        % (MANIFEST, os.path.join(T, 'resources.ap_'), APP_PACKAGE))


if __name__ == '__main__':
    main()
